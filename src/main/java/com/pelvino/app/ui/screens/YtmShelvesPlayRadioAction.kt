/*
 * Click handler that starts a radio through the view model from the one track it was built with.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class YtmShelvesPlayRadioAction(private val main: MainViewModel, private val t: Track) : () -> Unit {
    override fun invoke() {
        main.playRadio(this.t)
    }

}
