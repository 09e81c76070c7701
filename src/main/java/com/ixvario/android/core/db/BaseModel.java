/*
 * Empty Serializable base; subclasses gain only the Serializable marker from it.
 */
package com.ixvario.android.core.db;

import java.io.Serializable;

public class BaseModel implements Serializable{

}
