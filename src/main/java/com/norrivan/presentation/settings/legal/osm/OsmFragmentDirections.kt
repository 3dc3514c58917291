/*
 * Builds the navigation action from the licence list to the licence details, carrying the licence
 * and library name as string arguments in a Bundle.
 */
package com.norrivan.presentation.settings.legal.osm

import android.os.Bundle
import androidx.navigation.NavDirections
import com.norrivan.presentation.R

class OsmFragmentDirections private constructor() {
  private data class ActionOsmDestToLicenseDetailsDest(
    public val license: String = "",
    public val library: String = "",
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_osm_dest_to_license_details_dest

    /**
     * A new Bundle is built on each access, under the keys license and library.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("license", this.license)
        result.putString("library", this.library)
        return result
      }
  }

  public companion object {
    /**
     * This is the only way to build the action, because the data class is private; callers see it
     * only as NavDirections.
     */
    public fun actionOsmDestToLicenseDetailsDest(license: String = "", library: String = ""):
        NavDirections = ActionOsmDestToLicenseDetailsDest(license, library)
  }
}
