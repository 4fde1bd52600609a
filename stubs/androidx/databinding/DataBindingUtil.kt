// Stand-in for the data binding runtime, which no registry serves.
package androidx.databinding

import android.app.Activity
import android.view.*

object DataBindingUtil {
    fun <T> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val name = activity.resources.getResourceEntryName(layoutId).split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        // Reflects on <Layout>Binding.bind instead of the library's generated mapper.
        return Class.forName("${activity.packageName}.databinding.${name}Binding").getMethod("bind", View::class.java).invoke(null, root) as T
    }
}
