// Stand-in for the maker's pipeline library (me.cyvatec.pipeline), which no registry serves.
package me.cyvatec.pipeline.annotation

@DslMarker
annotation class PipelineDsl
