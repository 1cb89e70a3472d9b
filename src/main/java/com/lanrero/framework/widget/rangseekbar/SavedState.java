/*
 * Holds a range seek bar's values across view state saving: the raw and normalized range, an
 * offset and the active thumb, written to and read from a Parcel after the superclass state.
 */
package com.lanrero.framework.widget.rangseekbar;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class SavedState extends View.BaseSavedState {

    /**
     * The Parcelable machinery uses CREATOR to rebuild the state through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
    public float minValue;
    public float maxValue;
    public float normalizedMinValue;
    public float normalizedMaxValue;
    public float normalizedOffset;
    public int activeThumb;

    public SavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * Reads must follow the exact order of writeToParcel, with activeThumb between the normalized
     * minimum and maximum; changing the order on one side alone shifts every later field.
     */
    private SavedState(Parcel in) {
        super(in);
        minValue = in.readFloat();
        maxValue = in.readFloat();
        normalizedMinValue = in.readFloat();
        activeThumb = in.readInt();
        normalizedMaxValue = in.readFloat();
        normalizedOffset = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(minValue);
        dest.writeFloat(maxValue);
        dest.writeFloat(normalizedMinValue);
        dest.writeInt(activeThumb);
        dest.writeFloat(normalizedMaxValue);
        dest.writeFloat(normalizedOffset);
    }

}
