package events

import weldevik.model.ErrorStatus

/** New printer status (battery, film, errors); null status: no printer connected. */
class JobEvent(val status: ErrorStatus?)
