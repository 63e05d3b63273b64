// Stand-in for the flag widget of a library that no registry serves here. It draws no flags: a
// country's flag is a plain placeholder, a solid colour made from its code, which tells countries
// apart ("ww", no server, included) and names the code for accessibility.
package com.haipq.android.flagkit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FlagImageView extends ImageView {
    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountryCode(String countryCode) {
        float hue = Math.floorMod(countryCode.toLowerCase().hashCode() * 47, 360);
        setImageDrawable(new ColorDrawable(Color.HSVToColor(new float[]{hue, 0.7f, 0.8f})));
        setContentDescription(countryCode);
    }
}
