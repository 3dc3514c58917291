/*
 * Re-exposes the com.amazon.video.sdk.sonar client SDK interface in this package and adds no
 * members.
 */
package com.amazon.avod.sonarclientsdk

interface SonarClientSDK : com.amazon.video.sdk.sonar.SonarClientSDK
