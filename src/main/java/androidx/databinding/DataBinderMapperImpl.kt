package androidx.databinding

import android.view.View
import java.lang.reflect.InvocationTargetException

/**
 * The mapper DataBindingUtil loads by this name (the data-binding compiler would generate it).
 * Layout foo_bar.xml has the hand-written binding class FooBarBinding, constructor (View), in one
 * of PACKAGES; a bound layout's root carries the tag "layout/foo_bar_0".
 */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
        // Each underscore-separated word gets a capital first letter, so "dialog_withdraw_tip"
        // becomes DialogWithdrawTipBinding.
        val name = view.resources.getResourceEntryName(layoutId)
            .split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) } + "Binding"
        // Packages are tried in order and the first that holds the class wins; when none does, no
        // binder is returned.
        val type = PACKAGES.firstNotNullOfOrNull {
            try {
                Class.forName("$it.$name")
            } catch (e: ClassNotFoundException) {
                null
            }
        } ?: return null
        try {
            return type.getConstructor(View::class.java).newInstance(view) as ViewDataBinding
        } catch (e: InvocationTargetException) {
            // Rethrows what the binding's constructor threw, so its own failure surfaces instead
            // of the reflection wrapper.
            throw e.targetException
        }
    }

    /**
     * Only the first root is bound; any other roots are ignored.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int) =
        getDataBinder(component, views[0], layoutId)

    override fun getLayoutId(tag: String?): Int {
        if (tag == null || !tag.startsWith("layout")) return 0
        // "layout/foo_bar_0" gives "foo_bar": the text after the slash, minus the last underscore
        // suffix.
        val name = tag.substringAfter('/').substringBeforeLast('_')
        return try {
            // The name is looked up by reflection in the feed module's R.layout; an unknown name
            // gives 0.
            com.garrilix.feed.R.layout::class.java.getField(name).getInt(null)
        } catch (e: NoSuchFieldException) {
            0
        }
    }

    override fun convertBrIdToString(localId: Int): String? = null

    private companion object {
        val PACKAGES = listOf("com.garrilix.feed.databinding", "com.common.withdraw.databinding")
    }
}
