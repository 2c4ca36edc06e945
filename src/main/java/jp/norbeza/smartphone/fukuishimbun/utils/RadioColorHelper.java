/*
 * Colours the text of a three-button radio group: the checked button gets a highlight colour and
 * the other two get the default colour. The highlight depends on the value of
 * FileStorage.getDefaultValue(), which is read again on every call, so the same checked button can
 * be coloured differently as that value changes.
 */
package jp.norbeza.smartphone.fukuishimbun.utils;

import android.widget.RadioButton;

public class RadioColorHelper {

    /**
     * The two int arguments go straight to setTextColor, which takes a colour value, so callers
     * must pass resolved colours rather than resource ids.
     */
    public static void setTextColors(RadioButton selectedButton, RadioButton otherButton1, RadioButton otherButton2, int selectedColorId, int otherColorId) {
        selectedButton.setTextColor(selectedColorId);
        otherButton1.setTextColor(otherColorId);
        otherButton2.setTextColor(otherColorId);
    }

    public static void applyColorsByIndex(int checkedId, RadioButton firstRadioButton,
                                          RadioButton secondRadioButton, RadioButton thirdRadioButton,
                                          int color1, int color2, int defaultColor,
                                          int selectedColor, int color3) {
        // checkedId 1 selects the first button, 2 selects the second, and any other value,
        // including 0 or -1, selects the third.
        if (checkedId == 1) {
            // The stored value picks the highlight: 1 gives color1, 2 gives color2, 3 gives
            // color3, and anything else gives selectedColor. The order in which the two unselected
            // buttons are passed does not matter, because both get defaultColor.
            switch (FileStorage.getDefaultValue()) {
                case 1:
                    setTextColors(firstRadioButton, thirdRadioButton, secondRadioButton, color1, defaultColor);
                    break;
                case 2:
                    setTextColors(firstRadioButton, thirdRadioButton, secondRadioButton, color2, defaultColor);
                    break;
                case 3:
                    setTextColors(firstRadioButton, thirdRadioButton, secondRadioButton, color3, defaultColor);
                    break;
                default:
                    setTextColors(firstRadioButton, thirdRadioButton, secondRadioButton, selectedColor, defaultColor);
                    break;
            }
        } else if (checkedId == 2) {
            // Same mapping with the second button highlighted: checkedId 2 with a stored value of
            // 3 gives the second button color3 and the first and third defaultColor.
            switch (FileStorage.getDefaultValue()) {
                case 1:
                    setTextColors(secondRadioButton, firstRadioButton, thirdRadioButton, color1, defaultColor);
                    break;
                case 2:
                    setTextColors(secondRadioButton, firstRadioButton, thirdRadioButton, color2, defaultColor);
                    break;
                case 3:
                    setTextColors(secondRadioButton, firstRadioButton, thirdRadioButton, color3, defaultColor);
                    break;
                default:
                    setTextColors(secondRadioButton, firstRadioButton, thirdRadioButton, selectedColor, defaultColor);
                    break;
            }
        } else {
            // The third button is highlighted for every checkedId other than 1 or 2.
            switch (FileStorage.getDefaultValue()) {
                case 1:
                    setTextColors(thirdRadioButton, firstRadioButton, secondRadioButton, color1, defaultColor);
                    break;
                case 2:
                    setTextColors(thirdRadioButton, firstRadioButton, secondRadioButton, color2, defaultColor);
                    break;
                case 3:
                    setTextColors(thirdRadioButton, firstRadioButton, secondRadioButton, color3, defaultColor);
                    break;
                default:
                    setTextColors(thirdRadioButton, firstRadioButton, secondRadioButton, selectedColor, defaultColor);
                    break;
            }
        }
    }
}
