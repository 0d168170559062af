package graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads a drawable by resource id, vector drawables included; id 0 stands for no drawable.
 */
public final class Drawables {

    private Drawables() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return resId == 0 ? null : AppCompatResources.getDrawable(context, resId);
    }
}
