/*
 * Empty serializable base class; it declares no fields or methods.
 */
package com.prinenor.indeemo.models.db;

import java.io.Serializable;

public class AbstractComment implements Serializable {
}
