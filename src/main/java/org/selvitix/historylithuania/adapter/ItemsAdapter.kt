/*
 * Lists the articles of the current locale: the constructor reads that locale's list.txt once and
 * builds the items, and getView shows each item's title.
 */
package org.selvitix.historylithuania.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import org.selvitix.historylithuania.model.Item
import org.selvitix.historylithuania.utils.Helper

// the articles listed in assets/<locale>/list.txt, a line each: file|title
class ItemsAdapter(context: Context) : ArrayAdapter<Item>(context, android.R.layout.simple_list_item_1,
    Helper.locale.let { locale ->
        context.assets.open("$locale/list.txt").reader().readLines().map {
            // Under locale "en", the line "duchy.html|The Grand Duchy of Lithuania" becomes
            // Item("The Grand Duchy of Lithuania", "en/duchy.html"); a line without "|" throws
            // while the adapter is built.
            val (file, title) = it.split("|")
            Item(title, "$locale/$file")
        }
    }) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply { text = getItem(position).title }
}
