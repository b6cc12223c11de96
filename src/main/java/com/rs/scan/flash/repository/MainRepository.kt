/*
 * Requests update status from the remote data source with the given request and returns the
 * wrapped result unchanged, whichever ResultDataYS case it is; the call suspends.
 */
package com.rs.scan.flash.repository

import com.rs.scan.flash.bean.YSUpdateBean
import com.rs.scan.flash.bean.YSUpdateRequest
import com.rs.scan.flash.bean.base.ResultDataYS
import com.rs.scan.flash.repository.datasource.RemoteDataSourceYS

class MainRepository(private val mainDatasource: RemoteDataSourceYS) {
    suspend fun getUpdate(request: YSUpdateRequest): ResultDataYS<YSUpdateBean> {
        val response = mainDatasource.getUpdateStatu(request)
        if (response is ResultDataYS.Success) {
        }
        return response
    }

}
