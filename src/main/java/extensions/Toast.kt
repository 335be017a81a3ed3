package extensions

import android.content.Context
import android.widget.Toast

/** Shows a short toast with the string resource [resId]. */
fun showToast(context: Context, resId: Int) {
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}

/** Shows a short toast with [text]. */
fun showToastText(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
