/*
 * Callback contract reporting which item view was clicked and its position.
 */
package com.telderio.securetext.interfaces

import android.view.View

interface RecyclerViewClickListener{
   fun onItemClickListener(view: View, position: Int )
}
