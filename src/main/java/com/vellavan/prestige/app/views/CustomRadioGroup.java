/*
 * Fills a horizontal RadioGroup with one CustomRadioButton per integer value and keeps a map from
 * each button's view id to its value. The map is what translates between checked ids and values.
 * init must run before getValueById, getSelectedValue or checkByValue, because elements stays null
 * until then.
 */
package com.vellavan.prestige.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.vellavan.prestige.app.R;
import com.vellavan.prestige.app.utils.FontsUtil;

import java.util.HashMap;

public class CustomRadioGroup extends RadioGroup {

    HashMap<Integer, Integer> elements;

    public CustomRadioGroup(Context context) {
        super(context);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int[] values) {
        this.setOrientation(HORIZONTAL);
        elements = new HashMap<>();
        // Only the group whose id is bots_count_radio gets the bots-styled buttons.
        boolean bots = this.getId() == R.id.bots_count_radio;
        for (int val : values) {
            CustomRadioButton crb = new CustomRadioButton(getContext(),bots);
            crb.setText(Integer.toString(val));
            crb.setTypeface(FontsUtil.getInstance().getTypeface(getContext(), FontsUtil.Fonts.SMEARED));
            // The transparent drawable hides the radio circle, so only the text and background
            // show.
            crb.setButtonDrawable(R.drawable.transparent);
            this.addView(crb);
            // The id is read after addView because the button is created without one. RadioGroup
            // assigns a generated id to a RadioButton child that has no id when it is added.
            elements.put(crb.getId(), val);
        }
    }

    public int getValueById(int id) {
        // The Integer from the map is unboxed. An id that is not in the map throws a
        // NullPointerException, including the -1 that getCheckedRadioButtonId returns when nothing
        // is checked.
        return elements.get(id);
    }

    public int getSelectedValue() {
        return getValueById(getCheckedRadioButtonId());
    }

    public void checkByValue(int value) {
        for (int key : elements.keySet()) {
            // Integer is compared with int here, so the map value is unboxed and compared by
            // value. Only the first match is checked. If no button has the value, the selection
            // stays unchanged.
            if (elements.get(key) == value) {
                this.check(key);
                break;
            }
        }
    }

}
