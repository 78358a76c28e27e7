/*
 * Declares an abstract generic subclass of a_2 that adds no members.
 */
package com.android.comicsisland.adapter.story;

import com.quadelia.hfrecyleviewlib.a_2;
import com.quadelia.hfrecyleviewlib.c_2;

public abstract class GenericAdapter<D, VH extends c_2> extends a_2<D, VH>{
}
