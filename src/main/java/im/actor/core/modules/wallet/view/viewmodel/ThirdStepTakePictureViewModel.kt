/*
 * Holds the picture step's state in LiveData, starting at TAKE_PICTURE; changeStateTakePicture
 * flips it between taking and editing, and observers of stateTakePicture see each flip.
 */
package im.actor.core.modules.wallet.view.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ThirdStepTakePictureViewModel : ViewModel() {

    private val _stateTakePicture = MutableLiveData<StateTakePicture>(StateTakePicture.TAKE_PICTURE)
    val stateTakePicture: MutableLiveData<StateTakePicture> get() = _stateTakePicture

    init{
        _stateTakePicture.value=StateTakePicture.TAKE_PICTURE
    }

    /**
     * Any value other than TAKE_PICTURE, including null, switches back to TAKE_PICTURE.
     */
    fun changeStateTakePicture(){
        if (_stateTakePicture.value==StateTakePicture.TAKE_PICTURE){
            _stateTakePicture.value=StateTakePicture.EDIT_PICTURE
        }else{
            _stateTakePicture.value=StateTakePicture.TAKE_PICTURE
        }

    }
}
