/*
 * An empty activity whose companion flag reports AR as not implemented.
 */
package com.jalverel.helpontour.AR

import androidx.appcompat.app.AppCompatActivity

class ARActivity : AppCompatActivity() {
    companion object {
        val isImplemented = false
    }
}
