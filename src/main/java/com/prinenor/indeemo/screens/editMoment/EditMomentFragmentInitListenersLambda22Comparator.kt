/*
 * Orders objects cast to Album by ascending order_id, compared as Long values, and any other
 * argument fails the cast.
 */
package com.prinenor.indeemo.screens.editMoment

import com.prinenor.indeemo.models.Album

class EditMomentFragmentInitListenersLambda22Comparator<T> : Comparator<Any> {
    override fun compare(a: Any?, b: Any?): Int = compareValues(((a as Album).order_id).toLong(), (b as Album).order_id.toLong())
}
