/*
 * Connects LabelServiceSet to its layout. The constructor looks up each required view, stores it
 * in the activity's field, and sends clicks on the save button and the top bar to onBtnHClicked
 * and onClick. unbind undoes this, and the two clickable views are kept only so their listeners
 * can be removed then.
 */
package com.melvivia.printer.views.LabelPrint.Settings;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;

public class LabelServiceSet_ViewBinding implements Unbinder {
  private LabelServiceSet target;

  private View btnHView;

  private View topbarPapersizeView;

  public LabelServiceSet_ViewBinding(LabelServiceSet target) {
    // Uses the window's decor view, so setContentView must already have run or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public LabelServiceSet_ViewBinding(final LabelServiceSet target, View source) {
    this.target = target;

    View view;
    // The description string goes into the error thrown when the id is missing or the view has a
    // different type.
    target.paperWidth = Utils.findRequiredViewAsType(source, R.id.paperWidth, "field 'paperWidth'", EditText.class);
    target.paperHeight = Utils.findRequiredViewAsType(source, R.id.paperHeight, "field 'paperHeight'", EditText.class);
    target.actualWidth = Utils.findRequiredViewAsType(source, R.id.actualWidth, "field 'actualWidth'", EditText.class);
    target.qrType = Utils.findRequiredViewAsType(source, R.id.qr_type, "field 'qrType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_h, "field 'btnH' and method 'onBtnHClicked'");
    target.btnH = Utils.castView(view, R.id.btn_h, "field 'btnH'", ButtonBgUi.class);
    btnHView = view;
    // The debouncing listener ignores taps that come in quick succession after one is accepted.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnHClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.topbar_papersize, "field 'topbarPapersize' and method 'onClick'");
    target.topbarPapersize = Utils.castView(view, R.id.topbar_papersize, "field 'topbarPapersize'", TopBar.class);
    topbarPapersizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    LabelServiceSet target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paperWidth = null;
    target.paperHeight = null;
    target.actualWidth = null;
    target.qrType = null;
    target.btnH = null;
    target.topbarPapersize = null;

    btnHView.setOnClickListener(null);
    btnHView = null;
    topbarPapersizeView.setOnClickListener(null);
    topbarPapersizeView = null;
  }
}
