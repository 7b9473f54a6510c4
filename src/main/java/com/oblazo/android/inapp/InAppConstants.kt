package com.oblazo.android.inapp

/**
 * Constants of the in-app module.
 */
object InAppConstants {

    /**
     * Default audience cache time, in seconds.
     */
    const val CACHETTL_DEFAULT = 3600

    const val MIME_TYPE_HTML = "text/html"
    const val UTF8 = "UTF-8"

    /**
     * Appended to each campaign's HTML. It wires elements with a data-oblazo-action attribute
     * (an action's JSON) to InAppOblazoInterface.onClick, and forms with a data-oblazo-form
     * attribute (the form options' JSON) to InAppOblazoInterface.submit, sending all named inputs
     * as the form's values and those marked data-oblazo-customer (optionally naming the customer
     * field) as customer values.
     */
    const val SCRIPT = """<script>(function(){
var I=window.InAppOblazoInterface;if(!I)return;
document.querySelectorAll('[data-oblazo-action]').forEach(function(e){e.addEventListener('click',function(){
I.onClick(JSON.stringify({action:JSON.parse(e.getAttribute('data-oblazo-action'))}));});});
document.querySelectorAll('form[data-oblazo-form]').forEach(function(f){f.addEventListener('submit',function(ev){
ev.preventDefault();var v={},c={};Array.prototype.forEach.call(f.elements,function(i){if(!i.name)return;
var x=i.type=='checkbox'?String(i.checked):i.value;v[i.name]=x;
if(i.hasAttribute('data-oblazo-customer'))c[i.getAttribute('data-oblazo-customer')||i.name]=x;});
I.submit(f.getAttribute('data-oblazo-form'),JSON.stringify(v),JSON.stringify(c));});});
})();</script>"""
}
