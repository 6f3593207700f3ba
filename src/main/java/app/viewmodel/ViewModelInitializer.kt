/*
 * Pairs a ViewModel class with the lambda that ViewModelFactory calls to create it from extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelInitializer<T : ViewModel> (
    val clazz: Class<T>,
    val initializer: (extras: androidx.lifecycle.viewmodel.CreationExtras) -> T
)
