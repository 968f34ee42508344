/*
 * Shows a button that opens the Storage Access Framework folder picker and counts the prompts in
 * the shared prefs. A tap reaches promptSAFPermissions only on Lollipop or later; on older
 * releases it does nothing. The chosen tree is delivered to the host activity's onActivityResult
 * under request code 400, not to this fragment.
 */
package com.seltemex.picturekeeperlibrary.main.drivePermissions

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.main.BaseFragment

class SAFPermissionsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_saf_permissions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val buttonPermissions : Button = view.findViewById(R.id.buttonPermissions)
        buttonPermissions.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                promptSAFPermissions()
            }
        }
    }

    /*
     * New Storage Access Permissions SAF Permissions
     */
    private fun promptSAFPermissions() {
        // The count is saved before the picker opens, so every tap counts even if the user
        // cancels. For example, the third tap saves 3, which is above 2, so isSAFEnabled is
        // cleared, and the picker still opens.
        val safPermissionAttempts = PictureKeeperConnect.prefs!!.safPermissionAttempts + 1
        PictureKeeperConnect.prefs!!.safPermissionAttempts = safPermissionAttempts
        if (safPermissionAttempts>2) {
            PictureKeeperConnect.prefs!!.isSAFEnabled = false
        }

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        activity!!.startActivityForResult(intent, 400)
    }
}
