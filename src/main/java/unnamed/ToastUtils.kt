/*
 * Lets code use ToastHelper under the ToastUtils name.
 */
package unnamed

import com.garrilix.common.helper.ToastHelper

typealias ToastUtils = ToastHelper
