/*
 * Binds and unbinds the records fragment's list view. The constructor finds the required
 * RecyclerView in the inflated view and stores it in the fragment. unbind drops both the target
 * and that field.
 */
package com.bradalio.radio.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bradalio.radio.R;

public class RecordsActivity$PlaceholderFragment_ViewBinding implements Unbinder {
  private RecordsActivity.PlaceholderFragment target;

  public RecordsActivity$PlaceholderFragment_ViewBinding(
      RecordsActivity.PlaceholderFragment target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_records_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RecordsActivity.PlaceholderFragment target = this.target;
    // A second unbind throws, because the first call has already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
