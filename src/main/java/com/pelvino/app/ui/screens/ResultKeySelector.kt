/*
 * Wraps the top-level resultKey function as a function object from ResultItem to String.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.ResultItem

private class ResultKeySelector : (ResultItem) -> String {
    override operator fun invoke(item: ResultItem): String = resultKey(item)
}
