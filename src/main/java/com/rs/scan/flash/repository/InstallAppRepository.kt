/*
 * Keeps the remote data source given at construction as a private property.
 */
package com.rs.scan.flash.repository

import com.rs.scan.flash.repository.datasource.RemoteDataSourceYS

class InstallAppRepository(private val remoteDataSource: RemoteDataSourceYS) {

}
