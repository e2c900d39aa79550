// Stand-in for JetpackMvvm's getVmClazz (me.hgj.jetpackmvvm.ext), which is not served here.
package me.hgj.jetpackmvvm.ext

import java.lang.reflect.ParameterizedType

/** The view-model class: the first type argument of obj's generic superclass. */
@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): VM =
    (obj.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as VM
