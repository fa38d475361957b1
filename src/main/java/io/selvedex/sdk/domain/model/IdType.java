package io.selvedex.sdk.domain.model;

/**
 * The id that event sampling hashes.
 */
public enum IdType {
    /**
     * The only id type. SamplingConfig.fromJson always picks it, whatever the config says.
     */
    ADID
}
