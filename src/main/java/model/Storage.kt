package model

import java.io.File

object Storage {
    /**
     * Where rule files live; set by the owner of the rule files.
     */
    @JvmStatic
    lateinit var directory: File
}
