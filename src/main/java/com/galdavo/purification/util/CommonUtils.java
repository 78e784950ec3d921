/*
 * Static helpers: the current month and day as strings, text encryption to Base64 with a key built
 * from an embedded Base64 string, sizing and placing a button's compound icon, and a toast shown
 * with the app's own layout.
 */
package com.galdavo.purification.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavo.purification.R;
import com.galdavo.purification.dao.CryptoUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils {

    public static int CURRENT_MONTH_PLACEHOLDER = 1;
    public static int SECOND = 2;

    /**
     * Formats the current moment with the pattern yyyy-MM (four-digit year, dash, two-digit month)
     * in the default time zone and locale.
     */
    public static String currentMonth() {
        DateFormat format = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return format.format(date);
    }

    /**
     * Decodes the embedded key bytes and lets CryptoUtils build a key and encrypt the text's
     * bytes, taken in the platform default charset. The cipher bytes are returned as Base64 with
     * DEFAULT flags, so the output contains line breaks.
     */
    public static String encrypt(String content) {
        String keyStr = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDC8DiNDK6gcuVtqY+YkbAaRhvlpOZrNuLcJafuL2Cg5bqNld8vFFxEXMnjc+FrbOFlYH8mIsVN1moouHr81BWL1UNwLWqTopEtwLxRIi4heyYhp0q4LNvalJsvDl6wjXGx2a5cYLjkv5ggefYoI2eke22fZnTJ7+x5jHk4R5LwfQIDAQAB";
        byte[] result = CryptoUtils.encrypt(CryptoUtils.getPublicKey(Base64.decode(keyStr, Base64.DEFAULT)), content.getBytes());
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    /**
     * direction picks the side in setCompoundDrawables order: 0 left, 1 top, 2 right, 3 bottom;
     * any other value leaves the button unchanged. size is in dp and becomes both width and
     * height.
     */
    public static void setButtonIcon(Context context, int resId, int direction, int size, Button button) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set
        // here.
        drawable.setBounds(0, 0, DensityUtil.dp2px(size), DensityUtil.dp2px(size));
        if (0 == direction) {
            button.setCompoundDrawables(drawable, null, null, null);
        } else if (1 == direction) {
            button.setCompoundDrawables(null, drawable, null, null);
        } else if (2 == direction) {
            button.setCompoundDrawables(null, null, drawable, null);
        } else if (3 == direction) {
            button.setCompoundDrawables(null, null, null, drawable);
        }
    }

    /**
     * Builds a Toast around the inflated widget_toast layout, with the text placed in its
     * toast_content view; duration takes Toast.LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showToast(Context context, String content, int duration) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View toastView = inflater.inflate(R.layout.widget_toast, null);
        TextView textView = (TextView)toastView.findViewById(R.id.toast_content);
        textView.setText(content);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Same as currentMonth, but with the pattern yyyy-MM-dd.
     */
    public static String currentDay() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return format.format(date);
    }
}
