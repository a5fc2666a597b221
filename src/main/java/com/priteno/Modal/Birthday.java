/*
 * Dashboard birthday entry; Gson fills imageUrl from the matching key.
 */
package com.priteno.Modal;

public class Birthday {
    public String imageUrl;
}
