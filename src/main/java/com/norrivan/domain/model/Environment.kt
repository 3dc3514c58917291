/*
 * Lists the backend environments, each pairing a host prefix for url with a short identifier
 * value.
 */
package com.norrivan.domain.model

enum class Environment(val url: String, val value: String) {
    PROD("api", "prod"),

    QA1("api.qa1", "qa1"),
    QA2("api.qa2", "qa2"),
    QA3("api.qa3", "qa3"),
    QA4("api.qa4", "qa4"),

    PQA2("api.pqa2", "pqa2");
}
