/*
 * Inflates the create-password dialog layout and holds typed references to its checkbox, labels,
 * close icon, password field, error views, show/hide toggles and save button. Both inflate
 * overloads end in bind. bind looks each child up by id in a fixed order and either builds the
 * holder from all of them or throws on the first one it cannot find. The root must be a
 * LinearLayout, and getRoot returns it so a caller can place it in a dialog or parent.
 */
package com.norrivan.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norrivan.presentation.R;

public final class CreatePasswordDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView checkboxText;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView createPasswordSubtitle;

  @NonNull
  public final TextView createPasswordTitle;

  @NonNull
  public final TextView hideNewPassword;

  /**
   * A plain View rather than a TextView, but its lookup in bind is checked like the others, so the
   * layout must contain it.
   */
  @NonNull
  public final View newPasswordErrorBackground;

  @NonNull
  public final TextView newPasswordErrorMessage;

  @NonNull
  public final EditText newPasswordInput;

  @NonNull
  public final Button saveNewPasswordButton;

  @NonNull
  public final TextView showNewPassword;

  /**
   * Private, so instances come only from bind, which has already checked that every view is
   * present.
   */
  private CreatePasswordDialogBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox,
      @NonNull TextView checkboxText, @NonNull ImageView closeButton,
      @NonNull TextView createPasswordSubtitle, @NonNull TextView createPasswordTitle,
      @NonNull TextView hideNewPassword, @NonNull View newPasswordErrorBackground,
      @NonNull TextView newPasswordErrorMessage, @NonNull EditText newPasswordInput,
      @NonNull Button saveNewPasswordButton, @NonNull TextView showNewPassword) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.checkboxText = checkboxText;
    this.closeButton = closeButton;
    this.createPasswordSubtitle = createPasswordSubtitle;
    this.createPasswordTitle = createPasswordTitle;
    this.hideNewPassword = hideNewPassword;
    this.newPasswordErrorBackground = newPasswordErrorBackground;
    this.newPasswordErrorMessage = newPasswordErrorMessage;
    this.newPasswordInput = newPasswordInput;
    this.saveNewPasswordButton = saveNewPasswordButton;
    this.showNewPassword = showNewPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreatePasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root element's layout_* attributes are not resolved against
    // a container until the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreatePasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view afterwards, because inflating with true
    // would return the parent rather than the layout root, and bind needs the layout root; parent
    // still supplies layout params for the root.
    View root = inflater.inflate(R.layout.create_password_dialog, parent, false);
    // parent must be non-null whenever attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreatePasswordDialogBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the view
    // that was missing, which the error message then names.
    int id;
    // Each lookup breaks out of this block on the first null result; checks run top to bottom, so
    // if several views are missing only the first in this order is reported.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.checkbox_text;
      TextView checkboxText = ViewBindings.findChildViewById(rootView, id);
      if (checkboxText == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.create_password_subtitle;
      TextView createPasswordSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (createPasswordSubtitle == null) {
        break missingId;
      }

      id = R.id.create_password_title;
      TextView createPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (createPasswordTitle == null) {
        break missingId;
      }

      id = R.id.hide_new_password;
      TextView hideNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (hideNewPassword == null) {
        break missingId;
      }

      id = R.id.new_password_error_background;
      View newPasswordErrorBackground = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordErrorBackground == null) {
        break missingId;
      }

      id = R.id.new_password_error_message;
      TextView newPasswordErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordErrorMessage == null) {
        break missingId;
      }

      id = R.id.new_password_input;
      EditText newPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = R.id.save_new_password_button;
      Button saveNewPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (saveNewPasswordButton == null) {
        break missingId;
      }

      id = R.id.show_new_password;
      TextView showNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (showNewPassword == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the bound
      // view is not a LinearLayout.
      return new CreatePasswordDialogBinding((LinearLayout) rootView, checkbox, checkboxText,
          closeButton, createPasswordSubtitle, createPasswordTitle, hideNewPassword,
          newPasswordErrorBackground, newPasswordErrorMessage, newPasswordInput,
          saveNewPasswordButton, showNewPassword);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message, so a
    // missing save button reports the save_new_password_button entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
