package net.zalvovan.crash.impl;

/**
 * What a breadcrumb records.
 */
enum BreadcrumbType {
   BREADCRUMB_NETWORK_EVENT
}
