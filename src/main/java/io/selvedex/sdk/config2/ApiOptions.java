package io.selvedex.sdk.config2;

/**
 * The SDK's engine as the controller states hold it; RepositoryImpl is the one implementation.
 */
public interface ApiOptions {
}
