/*
 * Dashboard reply: status and message as in the other replies, with apidata holding each section's
 * list; a missing key leaves its list null.
 */
package com.priteno.Modal;

import java.util.List;

public class DashApiResponse {
    public boolean status;
    public String message;
    public ApiData apidata;

    public static class ApiData {
        /** The recent categories. */
        public List<Category> category;
        public List<MostViewed> most_viewed;
        public List<Movie> movieList;
        public List<Birthday> birthdayList;
    }
}
