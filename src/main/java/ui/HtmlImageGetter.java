package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.InputStream;

import util.ThemeUtil;

/**
 * Supplies the pictures of &lt;img src='name.png'&gt; tags in question HTML from the app's assets
 * (the name as given, else in img_question/, where question pictures live). With a size the
 * picture is scaled to that width in dp, keeping its proportions; without one it keeps its own
 * size. A picture that cannot be read takes no room.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private final Context context;
    private final int sizeDp;

    public HtmlImageGetter(Context context) {
        this(context, 0);
    }

    public HtmlImageGetter(Context context, int sizeDp) {
        this.context = context;
        this.sizeDp = sizeDp;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The bare name is tried first, so an asset at the root wins over the same name in
        // img_question/.
        for (String path : new String[]{source, "img_question/" + source}) {
            // A missing asset makes open throw, and the catch moves on to the next path.
            try (InputStream in = context.getAssets().open(path)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Data that does not decode to a bitmap also falls through to the next path.
                if (bitmap == null) {
                    continue;
                }
                Drawable picture = new BitmapDrawable(context.getResources(), bitmap);
                int width = picture.getIntrinsicWidth();
                int height = picture.getIntrinsicHeight();
                // width > 0 keeps the division below from dividing by zero.
                if (sizeDp > 0 && width > 0) {
                    // Uses the old width, so this must run before width is replaced. Example at
                    // xhdpi (2 px per dp), sizeDp 100, intrinsic 400x300: 300*200/400 = 150, so
                    // the bounds are 200x150.
                    height = height * ThemeUtil.toPx(context, sizeDp) / width;
                    width = ThemeUtil.toPx(context, sizeDp);
                }
                picture.setBounds(0, 0, width, height);
                return picture;
            } catch (Exception ignored) {
            }
        }
        // A ColorDrawable has no intrinsic size and its bounds stay 0,0,0,0, so it takes no room.
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
