package com.brilelin.data.models

import android.content.Context
import com.brilelin.vpn.R

class Server {
    companion object {
        /**
         * Ways to pick a server, in the order of R.array.connect_mode_entries.
         */
        private val connectModeValues = arrayOf<CharSequence>("load", "ping", "random")

        /**
         * The labels come from resources, so they follow the locale; their indexes match
         * connectModeValues.
         */
        fun getConnectModeEntries(context: Context): Array<CharSequence> =
            context.resources.getTextArray(R.array.connect_mode_entries)

        /**
         * Returns a copy, so callers cannot reorder the array that labels are looked up by.
         */
        fun getConnectModeValues(): Array<CharSequence> = connectModeValues.copyOf()

        /**
         * The label of a connect mode value; an unknown value gets the first mode's label.
         */
        fun getAutoModeString(context: Context, value: String?): String =
            getConnectModeEntries(context)[connectModeValues.indexOfFirst { it == value }.coerceAtLeast(0)].toString()
    }
}
