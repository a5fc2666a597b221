/*
 * ViewHolder shared by the adapters' loading cells.
 */
package com.priteno.Utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.priteno.R;

/** Holder of a loading row or cell (custom_progress_bar). */
public class ProgressBarHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public ProgressBarHolder(View view) {
        super(view);
        // Looked up once here; the adapters set it to indeterminate when binding.
        progressBar = view.findViewById(R.id.progressBar);
    }
}
