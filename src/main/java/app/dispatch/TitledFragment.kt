package app.dispatch

/**
 * A screen that gives its activity a title and the tag it is added under.
 */
interface TitledFragment {
    /**
     * A string resource id that the activity passes to setTitle.
     */
    val titleRes: Int
    /**
     * Used as the transaction tag when the screen is added.
     */
    val fragmentTag: String
}
