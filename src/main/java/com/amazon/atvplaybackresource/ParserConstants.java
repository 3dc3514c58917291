package com.amazon.atvplaybackresource;

import com.amazon.avod.util.json.ParserMapFunction;

/**
 *Class to hold constants introduced for the parsers
 */
public class ParserConstants {
    /**
     *Map which should be used for generating a parser for PRSException. The "type" field of the JSON
     *selects the class into which the JSON will be parsed.
     */
    public static final ParserMapFunction<PRSException> PRSEXCEPTION_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<PRSException>newBuilder()
    .addMatch(PRSDependencyException.Parser.class, "type", "PRSDependencyException")
    .addMatch(PRSFairPlayLicenseChallengeException.Parser.class, "type", "PRSFairPlayLicenseChallengeException")
    .addMatch(PRSWidevine2LicenseDeniedException.Parser.class, "type", "PRSWidevine2LicenseDeniedException")
    .addMatch(PRSRightsAndPoliciesException.Parser.class, "type", "PRSRightsAndPoliciesException")
    .addMatch(PRSGeoIpException.Parser.class, "type", "PRSGeoIpException")
    .addMatch(PRSConcurrencyException.Parser.class, "type", "PRSConcurrencyException")
    .addMatch(PRSDeviceLimitReachedException.Parser.class, "type", "PRSDeviceLimitReachedException")
    .addMatch(PRSTermsAndConditionsException.Parser.class, "type", "PRSTermsAndConditionsException")
    .addMatch(PRSOwnershipException.Parser.class, "type", "PRSOwnershipException")
    .addMatch(PRSConsentExpiredException.Parser.class, "type", "PRSConsentExpiredException")
    .addMatch(PRSCacheLoadShedException.Parser.class, "type", "PRSCacheLoadShedException")
    .addMatch(PRSResourceShedException.Parser.class, "type", "PRSResourceShedException")
    .addMatch(PRSInvalidRequestException.Parser.class, "type", "PRSInvalidRequestException")
    .addMatch(PRSLowerTierPlanConcurrencyException.Parser.class, "type", "PRSLowerTierPlanConcurrencyException")
    .addMatch(PRSLowerTierPrimeDeviceNotAuthorizedException.Parser.class, "type", "PRSLowerTierPrimeDeviceNotAuthorizedException")
    .build();
}
