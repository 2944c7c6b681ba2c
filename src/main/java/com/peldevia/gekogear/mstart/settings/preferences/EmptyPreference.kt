/*
 * A preference with only the base class's default behaviour.
 */
package com.peldevia.gekogear.mstart.settings.preferences

class EmptyPreference : Preference()
