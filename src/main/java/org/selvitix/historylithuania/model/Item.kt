/*
 * One article: its list title and its asset path, which starts with the locale folder.
 */
package org.selvitix.historylithuania.model

data class Item(val title: String, val path: String)
