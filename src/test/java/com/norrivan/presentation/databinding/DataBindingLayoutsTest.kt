/*
 * Reads the data-binding mapper's private tag table by reflection, switches Robolectric's
 * qualifiers folder by folder, and inflates each layout through DataBindingUtil. Each result's
 * Impl class and its public view and binding fields are checked. A second test binds an
 * environment row, then reruns the bindings after its ObservableField flips.
 */
package com.norrivan.presentation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField
import androidx.databinding.ViewDataBinding
import com.norrivan.domain.model.Environment
import com.norrivan.presentation.DataBinderMapperImpl
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.environment.EnvironmentItemViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The older generation's data-binding layouts: each layout the app's mapper knows inflates through
 * DataBindingUtil, in the configuration its folder names, to the binding class of that variant, with every
 * view and included binding its fields name; and a bound row shows what its item view model holds.
 */
@RunWith(RobolectricTestRunner::class)
class DataBindingLayoutsTest {

    private fun inflater() =
        LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.EpixTheme_NoActionBar))

    /** The mapper's root tags ("layout-land/fragment_startup_0") with their layout ids. */
    @Suppress("UNCHECKED_CAST")
    private fun mapperTags(): Map<String, Int> {
        // InnerLayoutIdLookup is a nested class of DataBinderMapperImpl; its static sKeys field is
        // read with get(null) once isAccessible lifts the private access.
        val lookup = DataBinderMapperImpl::class.java.declaredClasses.first { it.simpleName == "InnerLayoutIdLookup" }
        return lookup.getDeclaredField("sKeys").apply { isAccessible = true }.get(null) as Map<String, Int>
    }

    @Test
    fun everyMappedLayoutInflatesToTheBindingOfItsVariantWithAllItsViews() {
        val qualifiers = mapOf("layout" to "port", "layout-land" to "land", "layout-sw600dp" to "sw600dp-port")
        val suffixes = mapOf("layout" to "", "layout-land" to "Land", "layout-sw600dp" to "Sw600dp")
        // Fields these variants leave unbound on purpose (their Impl passes null).
        val unbound = Regex("layout/home_skeleton_item_0:homeSkeletonItem(Title)?\\d|layout-sw600dp/home_skeleton_item_0:items|layout-land/startup_background_0:startupVideoView")
        val tags = mapperTags()
        // A floor on the count, so an empty or renamed table fails here instead of letting the
        // loop pass with nothing checked.
        assertTrue(tags.size > 60)
        for ((folder, tagsOfFolder) in tags.entries.groupBy { it.key.substringBefore('/') }) {
            // Qualifiers are set once per folder, before any of its layouts inflate; a folder
            // missing from qualifiers or suffixes makes getValue throw.
            RuntimeEnvironment.setQualifiers(qualifiers.getValue(folder))
            for ((tag, layoutId) in tagsOfFolder) {
                val name = tag.substringAfter('/').removeSuffix("_0")
                // For example "layout-land/fragment_startup_0" gives "fragment_startup", then
                // "FragmentStartupBinding", and the class must be
                // "FragmentStartupBindingLandImpl".
                val base = name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "Binding"
                val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater(), layoutId, null, false)
                assertNotNull(tag, binding)
                assertEquals(tag, "$base${suffixes.getValue(folder)}Impl", binding.javaClass.simpleName)
                // The superclass is the binding type whose public fields name the views; only
                // fields of View or ViewDataBinding type must be non-null.
                for (field in binding.javaClass.superclass.declaredFields) {
                    // The pattern is matched against "tag:field", for example
                    // "layout-land/startup_background_0:startupVideoView", so an exemption covers
                    // only that layout in that folder.
                    if (!java.lang.reflect.Modifier.isPublic(field.modifiers) || unbound.matches("$tag:${field.name}")) continue
                    if (View::class.java.isAssignableFrom(field.type) || ViewDataBinding::class.java.isAssignableFrom(field.type)) {
                        assertNotNull("$tag: ${field.name}", field.get(binding))
                    }
                }
            }
        }
    }

    @Test
    fun environmentRowShowsItsTitleAndFollowsItsCheckedField() {
        val binding = EnvironmentItemBinding.inflate(inflater(), null as ViewGroup?, false)
        assertTrue(binding is EnvironmentItemBindingImpl)
        val checked = ObservableField(false)
        binding.itemViewModel = EnvironmentItemViewModel(R.string.settings_legal, Environment.QA2, checked)
        // executePendingBindings applies the view model at once instead of at the next frame;
        // settings_legal must read "Legal", and an unchecked row hides checkMark.
        binding.executePendingBindings()
        assertEquals("Legal", binding.itemTitle.text.toString())
        assertEquals(View.GONE, binding.checkMark.visibility)

        checked.set(true)
        binding.executePendingBindings()
        assertEquals(View.VISIBLE, binding.checkMark.visibility)
    }
}
