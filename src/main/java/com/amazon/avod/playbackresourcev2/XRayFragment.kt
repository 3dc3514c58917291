/*
 * Converts X-Ray data between this package's types and the com.amazon.atv.xrayv2 and
 * com.amazon.avod.xray types, in both directions. The transform functions read the external types
 * and build local ones. The convertToXRayModel extensions do the reverse, filling the external
 * builders from local values. Null inputs give null outputs, and lists keep element order. Maps go
 * through a LinkedHashMap, so the resulting ImmutableMap keeps the source key order. Enums on the
 * two sides are matched by constant name.
 */
package com.amazon.avod.playbackresourcev2

import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

/**
 * Chooses the local wrapper by runtime type; a null argument or any other NavigationalActionBase
 * subtype returns null.
 */
fun transformInitialPageLoadAction(navigationalActionBase: com.amazon.atv.xrayv2.NavigationalActionBase?): NavigationalActionBase? {

    return when (navigationalActionBase) {
        is com.amazon.atv.xrayv2.NavigationalAction -> {
            NavigationalAction(navigationalActionBase)
        }

        is com.amazon.atv.xrayv2.NavigationalActionV2 -> {
            NavigationalActionV2(navigationalActionBase)
        }

        else -> return null
    }
}
/**
 * Each element's own convertToXRayModel result is cast to the xrayv2 PollingAction, so a different
 * runtime type throws ClassCastException; a null receiver returns null.
 */
fun ImmutableList<PollingAction>?.convertToXRayModelPollingAction(): ImmutableList<com.amazon.atv.xrayv2.PollingAction>? {
    return this?.let { pollingActions ->
        ArrayList<com.amazon.atv.xrayv2.PollingAction>().also {
            pollingActions.forEach { pollingAction ->
                it.add(pollingAction.convertToXRayModel() as com.amazon.atv.xrayv2.PollingAction)
            }
        }.let { ImmutableList.copyOf(it) }
    }
}
/**
 * Wraps each polling action in the local PollingAction, in source order.
 */
fun transformPollingApiActions(pollingAction: ImmutableList<com.amazon.atv.xrayv2.PollingAction>?): ImmutableList<PollingAction>? {
    return pollingAction?.let {
        ArrayList<PollingAction>().also {
            pollingAction
                .forEach { action ->
                    it.add(PollingAction(action))
                }
        }
            .let { ImmutableList.copyOf(it) }
    }
}

/**
 * Branches are tested from top to bottom, so a type that matches an earlier branch takes that
 * branch. Unlike transformInitialPageLoadAction, navigational actions map to the XRay-prefixed
 * wrappers here. Any type not listed is cast to PollingAction and throws ClassCastException if it
 * is not one.
 */
fun transformAction(action: com.amazon.atv.xrayv2.Action): Action {
    return when (action) {

        is com.amazon.atv.xrayv2.ChangeAction -> {
            ChangeAction(action)
        }


        is com.amazon.atv.xrayv2.PaginationAction -> {
            PaginationAction(action)
        }
        is com.amazon.atv.xrayv2.PaginationActionV2 -> {
            PaginationActionV2(action)
        }

        is com.amazon.atv.xrayv2.NavigationalAction -> {
            XRayNavigationalAction(action)
        }
        is com.amazon.atv.xrayv2.NavigationalActionV2 -> {
            XRayNavigationalActionV2(action)
        }

        else -> {
            PollingAction(action as com.amazon.atv.xrayv2.PollingAction)
        }

    }
}
/**
 * Copies cascade and local into a new discovery Analytics builder.
 */
fun Analytics.convertToXRayModel(): com.amazon.atv.discovery.Analytics {

    val cascade = this.cascade
    val local = this.local

    val builder = com.amazon.atv.discovery.Analytics.Builder()
    builder.cascade = cascade
    builder.local = local
    return builder.build()

}

fun PrefetchPolicy.convertToXRayModel(): com.amazon.atv.xrayv2.PrefetchPolicy {
    val priority = this.priority
    val builder = com.amazon.atv.xrayv2.PrefetchPolicy.Builder()
    builder.priority = priority
    return builder.build()
}

/**
 * Only documentUrlMap is carried over, and it is passed as it stands.
 */
fun XrayLiveFragmentMapEntry.convertToXRayModel(): com.amazon.avod.xray.XrayLiveFragmentMapEntry {


    val builder = com.amazon.avod.xray.XrayLiveFragmentMapEntry.Builder()
    builder.documentUrlMap = documentUrlMap
    return builder.build()
}

/**
 * A LinkedHashMap keeps the source iteration order, which ImmutableMap.copyOf then preserves.
 */
fun ImmutableMap<String, XrayLiveFragmentMapEntry>?.convertToXRayModel(): ImmutableMap<String, com.amazon.avod.xray.XrayLiveFragmentMapEntry>? {

    return this?.let {
        val xrayFragmentMapEntry = LinkedHashMap<String, com.amazon.avod.xray.XrayLiveFragmentMapEntry>()

        it.forEach { liveSwiftMapEntry ->

            xrayFragmentMapEntry[liveSwiftMapEntry.key] =
                liveSwiftMapEntry.value.convertToXRayModel()
        }

        ImmutableMap.copyOf(xrayFragmentMapEntry)
    } ?: run { null }


}

fun transformXrayLiveFragmentMapEntry(liveFragmentMap: ImmutableMap<String, com.amazon.avod.xray.XrayLiveFragmentMapEntry>?): ImmutableMap<String, XrayLiveFragmentMapEntry>? {
    return liveFragmentMap?.let {
        val xrayFragmentMapEntry = LinkedHashMap<String, XrayLiveFragmentMapEntry>()
        it.forEach { liveSwiftMapEntry ->

            val documentUrlMap = liveSwiftMapEntry.value.documentUrlMap.orNull()
            xrayFragmentMapEntry[liveSwiftMapEntry.key] = XrayLiveFragmentMapEntry(documentUrlMap)

        }
        ImmutableMap.copyOf(xrayFragmentMapEntry)
    } ?: run { null }
}

fun SubstitutionParameter.convertToXRayModel(): com.amazon.atv.xrayv2.SubstitutionParameter {
    val paramValueType = this.paramValueType
    val paramKey = this.paramKey

    val builder = com.amazon.atv.xrayv2.SubstitutionParameter.Builder()
    builder.paramValueType = paramValueType
    builder.paramKey = paramKey
    return builder.build()
}

fun transformCdnNameList(cdnNameList: ImmutableList<com.amazon.avod.xray.XRayCdnName>?): ImmutableList<XRayCdnName>? {
    return cdnNameList?.let {
        ArrayList<XRayCdnName>().also { xrayCdnNameList ->
            cdnNameList.forEach {
                it.value.let{
                    // Looks up the local constant by the source's value string, while
                    // convertToXRayCdnNameList looks up by constant name; a value with no matching
                    // constant throws IllegalArgumentException.
                    xrayCdnNameList.add(XRayCdnName.valueOf(it))
                }

            }
        }.let {
            // Guava's copyOf rejects null elements with a NullPointerException.
            ImmutableList.copyOf(it)
        }
    } ?: run {  null}
}

fun ImmutableList<XRayCdnName>?.convertToXRayCdnNameList(): ImmutableList<com.amazon.avod.xray.XRayCdnName>? {
    return this?.let {
        ArrayList<com.amazon.avod.xray.XRayCdnName>().also {fragmentVersionList ->
            it.forEach {
                fragmentVersionList.add( com.amazon.avod.xray.XRayCdnName.valueOf(it.name))
            }

        }
    }?.let {
        ImmutableList.copyOf(it)
    } ?: run {  null}
}

/**
 * Maps by constant name; the two enums hold the same constants.
 */
fun transformFragmentVersion(version: com.amazon.avod.xray.FragmentVersion?): FragmentVersion? {
    return when(version){
        null -> null
        else -> FragmentVersion.valueOf(version.name)
    }
}

fun transformSubstitutionParameter(substitutionParameter: ImmutableList<com.amazon.atv.xrayv2.SubstitutionParameter>?): ImmutableList<SubstitutionParameter>? {
    return substitutionParameter?.let {
        ArrayList<SubstitutionParameter>().also { substitutionParams ->
            substitutionParameter.forEach {
                val paramValueType = it.paramValueType
                val paramKey = it.paramKey

                // Copies only paramValueType and paramKey, the same two fields that
                // SubstitutionParameter.convertToXRayModel writes back.
                substitutionParams.add(SubstitutionParameter(paramValueType, paramKey))
            }
        }.let {
            ImmutableList.copyOf(it)
        }
    } ?: run {  null}
}

/**
 * Delegates each element to SubstitutionParameter.convertToXRayModel and keeps their order; a null
 * receiver gives null.
 */
fun ImmutableList<SubstitutionParameter>?.convertToXRayModelSubstitutionParameter(): ImmutableList<com.amazon.atv.xrayv2.SubstitutionParameter>? {
    return this?.let {
        ArrayList<com.amazon.atv.xrayv2.SubstitutionParameter>().also {substitutionParams ->
            it.forEach {
                substitutionParams.add(it.convertToXRayModel())
            }
        }.let {
            ImmutableList.copyOf(it)
        }
    } ?: run {  null}
}
