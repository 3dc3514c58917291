/*
 * Re-exposes com.amazon.video.sdk.sonar.SonarPreferences in this package and adds no members.
 */
package com.amazon.avod.sonarclientsdk

interface SonarPreferences : com.amazon.video.sdk.sonar.SonarPreferences
