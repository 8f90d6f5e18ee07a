/*
 * Stand-in of the sign-in library's discovery of its services' addresses: an endpoint's address is
 * its service's address followed by the endpoint's name.
 */
package com.mojang.authlib.services;

import java.util.Map;

import com.mojang.authlib.services.response.discovery.Service;

/** Stand-in: the services' addresses. */
public record ServiceDiscovery(Map<Service, String> addresses) {
    public String getUrl(Service service, String endpoint) {
        return addresses.get(service) + endpoint;
    }
}
