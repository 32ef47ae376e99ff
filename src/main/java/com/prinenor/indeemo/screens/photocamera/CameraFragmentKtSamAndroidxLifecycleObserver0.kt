/*
 * Adapts a one-argument Kotlin function into a LiveData Observer, passing each onChanged value to
 * it; equals and hashCode follow the wrapped function, so two adapters around the same function
 * compare equal.
 */
package com.prinenor.indeemo.screens.photocamera

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

private class CameraFragmentKtSamAndroidxLifecycleObserver0<T>(val function: Function1<T, Unit>): Observer<T>, FunctionAdapter {
  override fun onChanged(value: T) {
    function.invoke(value)
  }

  override fun equals(other: Any?): Boolean {
    return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
  }

  override fun hashCode(): Int {
    return getFunctionDelegate().hashCode()
  }

  override fun getFunctionDelegate(): Function<*> {
    return function
  }
}
