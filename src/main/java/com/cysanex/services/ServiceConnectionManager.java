package com.cysanex.services;

// Type of TouchbaseConstants.serviceConnectionManager; no member of it is used.
public class ServiceConnectionManager {
}
