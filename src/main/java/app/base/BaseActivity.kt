package app.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: an AppCompat activity, so fragments and the support fragment
 * manager are available.
 */
abstract class BaseActivity : AppCompatActivity()
