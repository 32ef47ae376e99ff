package com.prinenor.indeemo.screenrecording.domainlayer.core

/**
 * @param T corresponding dataClass of repository
 */
interface Repository<T>
