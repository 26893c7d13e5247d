package a.b.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the AndroidX AlertDialog, under the name the code knows: its builder shows a
 * framework AlertDialog.
 */
public class k {
    public static class a_2 {
        public final Context context;
        public final int theme;
        public final Params a_5 = new Params();

        public a_2(Context context) {
            this(context, 0);
        }

        public a_2(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public a_2 b(int messageId) {
            a_5.f = context.getText(messageId);
            return this;
        }

        public a_2 f(int titleId) {
            a_5.d = context.getText(titleId);
            return this;
        }

        public a_2 d(int textId, DialogInterface.OnClickListener listener) {
            a_5.g = context.getText(textId);
            a_5.h = listener;
            return this;
        }

        public a_2 c(int textId, DialogInterface.OnClickListener listener) {
            a_5.i = context.getText(textId);
            a_5.j = listener;
            return this;
        }

        public AlertDialog g() {
            return new AlertDialog.Builder(context, theme)
                    .setTitle(a_5.d)
                    .setMessage(a_5.f)
                    .setPositiveButton(a_5.g, a_5.h)
                    .setNegativeButton(a_5.i, a_5.j)
                    .setView(a_5.o)
                    .show();
        }
    }

    public static final class Params {
        public CharSequence d;
        public CharSequence f;
        public CharSequence g;
        public DialogInterface.OnClickListener h;
        public CharSequence i;
        public DialogInterface.OnClickListener j;
        public View o;
    }
}
