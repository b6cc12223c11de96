/*
 * Wires the app's dependencies for Koin: view models are declared in one module and shared
 * services in another, and each constructor argument is filled by get(), which looks up a binding
 * of the required type.
 */
package com.rs.scan.flash.app

import com.rs.scan.flash.repository.CameraRepositor
import com.rs.scan.flash.repository.FeedbackRepository
import com.rs.scan.flash.repository.InstallAppRepository
import com.rs.scan.flash.repository.MainRepository
import com.rs.scan.flash.repository.datasource.RemoteDataSourceYS
import com.rs.scan.flash.vm.CameraViewModel
import com.rs.scan.flash.vm.FeedbackViewModel
import com.rs.scan.flash.vm.InstallAppViewModel
import com.rs.scan.flash.vm.MainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each view model's argument must be resolved from repositoryModule, so both modules have to be
 * loaded together.
 */
val viewModelModule = module {
    viewModel {
        FeedbackViewModel(get())
    }
    viewModel {
        MainViewModel(get())
    }
    viewModel {
        InstallAppViewModel(get())
    }
    viewModel{
        CameraViewModel(get())
    }
}
/**
 * single creates one shared instance on first request, so every repository that asks for
 * RemoteDataSourceYS receives the same object.
 */
val repositoryModule = module {
    single {
        RemoteDataSourceYS()
    }
    single {
        FeedbackRepository(get())
    }
    single {
        MainRepository(get())
    }
    single {
        InstallAppRepository(get())
    }
    single {
        CameraRepositor(get())
    }
}
// Declared after the modules so both are initialized when the list is built
val appModule = listOf(viewModelModule, repositoryModule)
