/*
 * Contract for reading and saving the stored audience, implemented by AudienceDao.
 */
package com.oblazo.android.inapp.dao.audiences

import com.oblazo.android.inapp.models.InAppAudience

interface IAudienceDao {

    fun fetchAudience(): InAppAudience?

    fun saveAudiences(audience: InAppAudience): Boolean

    fun getAudiences(): InAppAudience?
}
