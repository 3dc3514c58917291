package com.amazon.avod.upscaler

/**
 * This class describes any upscaler that meets the criteria of Upscaler (see [Upscaler]) and
 * UpscalerReporting (see [UpscalerReporting])
 */
abstract class ReportingCapableUpscaler : Upscaler, UpscalerReporting
