/*
 * Binds the four annotated views of EditPersonalInformationActivity from a source view and clears
 * them again on unbind.
 */
package com.lanrero.sdk.comment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrero.sdk.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class EditPersonalInformationActivity_ViewBinding implements Unbinder {
	private EditPersonalInformationActivity target;

	public EditPersonalInformationActivity_ViewBinding(EditPersonalInformationActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is missing or the view has another type; the
		// quoted text names the field in that error.
		target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", RoundedImageView.class);
		target.nickname_tv = Utils.findRequiredViewAsType(source, R.id.nickname_tv, "field 'nickname_tv'", TextView.class);
		target.city_tv = Utils.findRequiredViewAsType(source, R.id.city_tv, "field 'city_tv'", TextView.class);
		target.birthday_tv = Utils.findRequiredViewAsType(source, R.id.birthday_tv, "field 'birthday_tv'", TextView.class);
	}

	@Override
	public void unbind() {
		EditPersonalInformationActivity target = this.target;
		// A second unbind finds target null and throws instead of clearing twice.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.iv_photo = null;
		target.nickname_tv = null;
		target.city_tv = null;
		target.birthday_tv = null;
	}
}
